/*
 * One boolean test, check(), that implementing types answer.
 */
package unnamed;

public interface Checkable {
	
	 boolean check();

}
