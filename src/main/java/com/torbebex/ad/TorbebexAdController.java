/*
 * Reloads a TorbebexAdView's ad on one background thread at its refresh interval. viewAd(true)
 * starts that thread the first time, or wakes it when held; viewAd(false) holds it; closeAd
 * interrupts it and drops the view. RunAd loads only while not held and the view is shown, sleeps
 * the interval, then waits on its lock while held. The thread can start once, so after it ends or
 * closeAd runs the controller never loads again.
 */
package com.torbebex.ad;

import java.lang.ref.WeakReference;

public class TorbebexAdController {

  private final RunAd runAd;
  private final Thread runAdThread;
  private boolean visible;
  private TorbebexAdView adView;

  public TorbebexAdController(TorbebexAdView adview) {
    this.adView = adview;
    runAd = new RunAd(this.adView);
    // Created here but started only by the first viewAd(true) that finds the view in the
    // foreground.
    runAdThread = new Thread(this.runAd, "TpmnAdViewUpdater");
  }

  public void closeAd() {
    if (runAdThread != null && runAdThread.isAlive()) {
      // Interrupting ends a sleep or a wait, and either way RunAd's run returns.
      runAdThread.interrupt();
    }
    viewAd(false);
    // With the view gone, any later viewAd(true) returns at once.
    adView = null;
  }

  public void viewAd(boolean visible) {
    this.visible = visible;
    if(this.visible) {
      if(adView == null) {
        return;
      }
      else if(!adView.isInForeground()) {
        // A view in the background neither starts nor wakes the thread.
        return;
      }
      if(runAdThread != null) {
        // A held thread is woken through push rather than started again.
        if (runAd.bHold == true) {
          runAd.push();
          return;
        }

        try  {
          // A thread that has already ended is not alive either; starting it again throws
          // IllegalThreadStateException, which the empty catch swallows.
          if(!this.runAdThread.isAlive()) {
            runAdThread.start();
          }
        }
        catch (Exception localException) { }
      }
    }
    else if(runAd != null) {
      // Only sets the flag: the thread finishes its current sleep and then parks in the wait.
      runAd.hold();
    }
  }

  /** Loads an ad, on its own thread, every refresh interval while the view is shown. */
  private final class RunAd implements Runnable {
    private final Object lock = new Object();
    private final WeakReference<TorbebexAdView> weakReferenceAdview;
    private boolean bHold = false;

    public RunAd(TorbebexAdView adView) {
      this.weakReferenceAdview = new WeakReference<TorbebexAdView>(adView);
    }

    public final void hold() {
      synchronized(lock) {
        bHold = true;
      }
    }

    public final void push() {
      synchronized(lock) {
        bHold = false;
        lock.notifyAll();
      }
    }

    @Override
    public final void run() {
      // Read once, so a view collected later is never seen; a missing or backgrounded view sets
      // hold and the loop parks instead of spinning.
      TorbebexAdView v = this.weakReferenceAdview.get();
      try {
        do {
          if ((v == null) || (!v.isInForeground())) {
            bHold = true;
          }
          else {
            if (!bHold && v.isShown()) {
              v.loadAd();
            }
            // The interval is in seconds: 30 sleeps 30,000 ms. An interrupt here throws out to the
            // outer catch and ends the thread.
            Thread.sleep(v.getRefreshInterval() * 1000);
          }

          synchronized(lock) {
            // A loop rather than a single wait, so the thread goes on only once push has cleared
            // the flag.
            while(bHold == true) {
              try  {
                lock.wait();
              }
              catch (InterruptedException localException) {
                return;
              }
            }
          }
        }
        while (!Thread.interrupted());
      }
      catch(Exception e) { }
    }
  }
}
