/*
 * Accounts byte buffers against a memory budget: each buffer handed out is tracked by a
 * WeakReference with its allocation time, and sweepReferences recomputes available as budget minus
 * the lengths of buffers still reachable, dropping collected ones. reserve earmarks space that
 * getAvailable subtracts and each allocation pays back.
 */
package unnamed;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Vector;

public final class WeakByteCache implements ValueListener
{
	private int budget;
	private int maxAllocation;
	private int chunkSize;
	private int available;
	private int reserved;
	private Vector refs;
	private Vector timestamps;

	public WeakByteCache(int memoryBudget, int maxBufferSize) {
		budget = memoryBudget;
		maxAllocation = maxBufferSize;
		chunkSize = 1024;
		refs = new Vector();
		timestamps = new Vector();
		available = budget;
		Resources.register(this);
	}

	public final int getAvailable() {
		// Collects before locking so cleared references are dropped by the sweep.
		System.gc();
		synchronized (this) {
			sweepReferences();
			return Math.max(available - reserved, 0);
		}
	}

	public final synchronized void reserve(int amount) {
		reserved += amount;
	}

	public final synchronized void release(int amount) {
		// Negative amounts shrink the budget but never below 0: budget 100 with release(-150)
		// gives delta -100.
		int delta = Math.max(-budget, amount);
		budget += delta;
		available += delta;
	}

	public final synchronized byte[] allocate(int amount) throws BudgetExceededException {
		return allocateInternal(amount > maxAllocation ? maxAllocation : amount, 0);
	}

	/**
	 * A buffer may be shorter than asked: with available 5000 and chunkSize 1024, 8000 yields 5000
	 * bytes; below chunkSize it collects and retries at chunkSize twice, then throws with the
	 * shortfall.
	 */
	private byte[] allocateInternal(int amount, int retryCount) throws BudgetExceededException {
		if (amount <= available) {
			byte[] buf = new byte[amount];
			available -= amount;
			reserved = Math.max(0, reserved - amount);
			refs.addElement(new WeakReference(buf));
			timestamps.addElement(new Long(System.currentTimeMillis()));
			return buf;
		} else if (chunkSize < available) {
			return allocateInternal(available, retryCount);
		} else if (retryCount < 2) {
			// collect and retry with the minimum chunk size
			System.gc();
			sweepReferences();
			return allocateInternal(chunkSize, retryCount + 1);
		} else {
			throw new BudgetExceededException(budget, amount - available);
		}
	}

	private void sweepReferences() {
		int free = budget;
		int count = refs.size();
		Vector liveRefs = new Vector(count);
		Vector liveTimestamps = new Vector(count);
		int index = 0;
		while (index < count) {
			Reference ref = (WeakReference)refs.elementAt(index);
			Long timestamp = (Long)timestamps.elementAt(index);
			Object obj;
			if ((obj = ref.get()) != null) {
				free -= ((byte[])obj).length;
				liveRefs.addElement(ref);
				liveTimestamps.addElement(timestamp);
			}
			++index;
		}
		timestamps = liveTimestamps;
		refs = liveRefs;
		available = free;
	}

	public final synchronized void refresh() {
		sweepReferences();
	}
}
