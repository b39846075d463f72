/*
 * Contract whose only method, startEmail, begins sending feedback by email.
 */
package org.alvania.superior.feedback;

public interface FeedbackHandler {
    void startEmail();
}
