/*
 * Contract for social actions: a reset and a Twitter follow.
 */
package org.alvania.superior.social;

public interface Social {

    public void reset();

    public void twitterFollow();
}
