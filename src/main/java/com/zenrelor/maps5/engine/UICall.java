package com.zenrelor.maps5.engine;

import com.zenrelor.maps5.app.R66Application;

public abstract class UICall<T> implements Runnable {

  private EngineResult<T> result;

  public T execute() {
    result = new EngineResult<T>();
    result.setWaiting(true);
    R66Application.getInstance().getUIHandler().post(this);
    synchronized (result) {
      try {
        while (result.isWaiting()) {
          result.wait(); // this will block the calling thread until we are done with the UI side
        }
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new EngineException("Interrupted while waiting for the UI side to finish");
      }
    }
    if (result.isException()) {
      Thread.dumpStack();
      throw new EngineException("An error occured on the engine side as a result of calling this method");
    }
    // NOTE: when the result is void, the below data is ignored
    return result.getData();
  }

  protected abstract T callUI();

  /**
   * Runs on the UI thread where UI call will happen
   */
  @Override
  final public void run() {

    synchronized (result) {
      try {
        // a failure is caught here and reported to the waiting caller
        T data = callUI();
        result.setData(data);
      } catch (Throwable e) {
        // log the exception
        e.printStackTrace();
        result.setException(true);
      } finally {
        result.setWaiting(false);
        result.notify();
      }
    }
  }

}
