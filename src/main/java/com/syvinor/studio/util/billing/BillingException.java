/*
 * Checked exception that carries an IabResult: each constructor passes its arguments through to
 * the last one. That constructor uses the result's message as the exception message and keeps the
 * result for getResult.
 */
package com.syvinor.studio.util.billing;

public class BillingException extends Exception
{

    public BillingException(int i, String s)
    {
        this(new IabResult(i, s));
    }

    public BillingException(int i, String s, Exception exception)
    {
        this(new IabResult(i, s), exception);
    }

    public BillingException(IabResult iabresult)
    {
        this(iabresult, ((Exception) (null)));
    }

    public BillingException(IabResult iabresult, Exception exception)
    {
        super(iabresult.getMessage(), exception);
        mResult = iabresult;
    }

    public IabResult getResult()
    {
        return mResult;
    }

    IabResult mResult;
}
