/*
 * Callbacks for begin and end, and for dispatching data chunks and wrapped exceptions.
 */
package unnamed;

public interface ObjectVisitor {

	void dispatchChunk(DataChunk dc, Class dcClass, String host, Object visitor);

	void dispatchException(WrappedException we, Class weClass, String host, Object visitor);

	void onEnd();

	void onBegin();
}
