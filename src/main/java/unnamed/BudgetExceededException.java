/*
 * IOException that carries a budget and the amount by which it was exceeded, and reports both
 * through getMessage.
 */
package unnamed;

import java.io.IOException;

/**
 * Thrown if a budget is exceeded
 */
public final class BudgetExceededException extends IOException
{
    private int budget;

    private int overage;

    public BudgetExceededException(final int budget, final int overage)
    {
        this.budget = budget;
        this.overage = overage;
    }

    /**
     * For budget 100 and overage 5 the message reads Budget (100) exceeded by 5.
     */
    public final String getMessage() 
    { 
        return "Budget (" + budget + ") exceeded by " + overage;
    }
}
