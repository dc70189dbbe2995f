/*
 * SelectStatement whose SQL text is assigned directly: toString returns queryString as given, or
 * null if it was never set.
 */
package sk.nordenor.zocmax.model;

import com.orm.androrm.SelectStatement;

/**
 *
 * Class of SelectStatement
 */
public class MySelectStatement extends SelectStatement {
    public String queryString;

    @Override
    public String toString() {
        return queryString;
    }
}
