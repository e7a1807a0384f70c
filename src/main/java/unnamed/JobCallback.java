package unnamed;

/**
 * Callback for the outcome of a job.
 */
public interface JobCallback {

	public void onSuccess(Job job, Object input, Object result);

	public void onFailure(Job job, Object input, Exception e);

}
