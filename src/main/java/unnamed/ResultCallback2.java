package unnamed;

/**
 * Callback for the outcome of a job.
 */
public interface ResultCallback2 {

	public void onSuccess(Job ch, Object arg3, Object data);

	public void onFailure(Job job, Object arg2, Exception e);

}
