package unnamed;

public interface ResultListener {
   void onResult(BreakTimerConfig size);
}
