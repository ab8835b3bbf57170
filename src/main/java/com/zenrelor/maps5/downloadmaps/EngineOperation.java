/*
 * Abstract base for operations that carry an id and two flags; subclasses supply a prerequisite
 * check, a body returning a boolean, and applyEffects taking an int result.
 */
package com.zenrelor.maps5.downloadmaps;

abstract class EngineOperation {
  protected Long id;
  protected boolean completionNotification;
  protected boolean abortOnFailure;

  public boolean isAbortOnFailure() {
    return abortOnFailure;
  }

  public void setAbortOnFailure(boolean abortOnFailure) {
    this.abortOnFailure = abortOnFailure;
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public boolean hasCompletionNotification() {
    return completionNotification;
  }

  public abstract boolean prerequisiteCondition();

  public abstract boolean body();

  public abstract void applyEffects(int success);
}
