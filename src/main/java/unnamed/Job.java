package unnamed;

/**
 * Transforms an object.
 */
public interface Job 
{
    /**
     * Returns the transformed value, and any failure is reported by throwing.
     */
    Object transform(Object obj) throws Exception;
}
