package unnamed;

import com.SyleNex.premium.utility.P2UtilityFragment;

/** Rethrows the given throwable when run, so an error caught off its path surfaces on the thread it is posted to. */
public class ThrowableRunnable implements Runnable {
  public final Throwable throwable;

  public ThrowableRunnable(Throwable throwable) {
    this.throwable = throwable;
  }

  @Override
  public void run() {
    P2UtilityFragment.throwUnchecked(throwable);
  }
}
