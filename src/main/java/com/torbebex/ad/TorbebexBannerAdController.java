/*
 * Drives ad loading for a TorbebexBannerAdView on one background thread that is started once, then
 * paused and resumed through a lock. viewAd(true) starts the thread, or wakes it when held;
 * viewAd(false) holds it; and closeAd interrupts it and drops the view.
 */
package com.torbebex.ad;

import java.lang.ref.WeakReference;

public class TorbebexBannerAdController {

  private static final String className = TorbebexBannerAdController.class.getSimpleName();
  private final RunAd runAd;
  private final Thread runAdThread;
  private boolean visible;
  private TorbebexBannerAdView adView;

  public TorbebexBannerAdController(TorbebexBannerAdView adview) {
    this.adView = adview;
    runAd = new RunAd(this.adView);
    // Created but not started; the first viewAd(true) while the view is in foreground starts it.
    runAdThread = new Thread(this.runAd, "TpmnAdViewUpdater");
  }

  public void closeAd() {
    if (runAdThread != null && runAdThread.isAlive()) {
      runAdThread.interrupt();
    }
    viewAd(false);
    adView = null;
  }

  public void viewAd(boolean visible) {
    this.visible = visible;
    if(this.visible) {
      if(adView == null) {
        return;
      }
      else if(!adView.isInForeground()) {
        return;
      }
      if(runAdThread != null) {
        // A held thread is already running and waiting on the lock, so it is woken instead of
        // started.
        if (runAd.bHold == true) {
          runAd.push();
          return;
        }
        
        try  {
          if(!this.runAdThread.isAlive()) {
            // Guarded by isAlive; an exception from start, e.g. for a thread that has already
            // finished, is discarded.
            runAdThread.start();
          }
        }
        catch (Exception localException) { }
      }
    }  
    else if(runAd != null) {
      runAd.hold();
    }
  }

  private final class RunAd implements Runnable {
    private final Object lock = new Object();
    /**
     * A weak reference, so the thread does not keep the view alive.
     */
    private final WeakReference<TorbebexBannerAdView> weakReferenceAdview;
    private boolean bHold = false;
    
    public RunAd(TorbebexBannerAdView adView) {
      this.weakReferenceAdview = new WeakReference<TorbebexBannerAdView>(adView);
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
      TorbebexBannerAdView v = this.weakReferenceAdview.get();
      boolean autoRefresh = v.isAutoRefresh();
      try {
        if(autoRefresh) {
          // Each pass loads an ad when not held and the view is shown, then sleeps for the refresh
          // interval in seconds (60 gives 60000 ms), then waits while held. An interrupt during
          // the sleep or the wait ends the thread.
          do {
            if ((v == null) || (!v.isInForeground())) {
              bHold = true;
            }
            else {
              if (!bHold && v.isShown()) {
                v.loadAd();
              }
              Thread.sleep(v.getRefreshInterval() * 1000);
            }
            
            synchronized(lock) {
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
        else {
          if ((v == null) || (!v.isInForeground())) {
            bHold = true;
          }
          else {
            if (!bHold && v.isShown()) {
              v.loadAd();
            }
          }
        }
      }
      catch(Exception e) { }
    }
  }
}
