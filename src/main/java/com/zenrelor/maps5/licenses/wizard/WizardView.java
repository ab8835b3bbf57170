package com.zenrelor.maps5.licenses.wizard;

/**
 * One step of the shopping wizard; steps run VALIDITIES, CREDIT_CARD_TYPE, CREDIT_CARD_INFO in
 * that order.
 */
public abstract class WizardView
{
    public enum Step
    {
        VALIDITIES,
        CREDIT_CARD_TYPE,
        CREDIT_CARD_INFO;
    }


    /**
     * Returns new WizardView of type next to the one passed as a parameter.
     *
     * @param currentView
     * @return new WizardView of type next to the one passed as a parameter.
     */
    public static WizardView getNextState( WizardView currentView )
    {
        // Stays null for CREDIT_CARD_INFO, so the last step has no successor. Each call builds a
        // fresh view and carries no state from the old one.
        WizardView view = null;

        // A null current view means the wizard is starting, so the first step is returned.
        if ( currentView != null )
        {
            WizardView.Step currentState = currentView.getType();
            // A new Step needs a case here and in getPreviousState, or navigation stops at it.
            switch ( currentState )
            {
                case VALIDITIES:
                    view = new CreditCardTypeView();
                    break;

                case CREDIT_CARD_TYPE:
                    view = new CreditCardInfoView();
                    break;
            }
        }
        else   // first state
        {
            view = new ValiditiesView();
        }

        return view;
    }


    public static WizardView getPreviousState( WizardView currentView )
    {
        // Stays null for VALIDITIES or a null argument, since nothing comes before the first step.
        WizardView view = null;
        if ( currentView != null )
        {
            WizardView.Step currentState = currentView.getType();
            switch ( currentState )
            {
                case CREDIT_CARD_TYPE:
                    view = new ValiditiesView();
                    break;

                case CREDIT_CARD_INFO:
                    view = new CreditCardTypeView();
                    break;
            }
        }

        return view;
    }


    /**
     * Public entry point that delegates to the protected setContent hook.
     */
    public void setContentView( ShoppingActivity shopActivity )
    {
        setContent(shopActivity);
    }


    /**
     * Draw the state's view into activity.
     *
     * @param shopActivity should hold variables retrieved as parameters
     */
    protected abstract void setContent( ShoppingActivity shopActivity );


    /**
     * Update the state's view with data.
     *
     * @param shopActivity
     */
    public abstract void initViewWithData( ShoppingActivity shopActivity );


    /**
     * In some states view data are updated request. Up-to-date data could be helpfull for other states so this
     * function does the trick.
     *
     * @param shopActivity
     */
    public void updateView( ShoppingActivity shopActivity )
    {
        // not every view needs to have updated data
    }


    /**
     * Extracts user inputs from view.
     */
    public abstract void extractDataFromView();


    public abstract int validate();

    public abstract Step getType();
}
