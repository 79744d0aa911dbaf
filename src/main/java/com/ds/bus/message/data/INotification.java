/*
 * Exposes a notification's text, type, kind and creation instant, its task activity and processor,
 * and its context tenant and user, and lets a visitor process it.
 */
package com.ds.bus.message.data;

import java.io.IOException;
import java.time.Instant;

public interface INotification {

    public String getMessage();

    public String getType();

    public NotificationKind getKind();

    public Instant getCreationInstant();

    public String getTaskActivity();

    public String getTaskProcessor();

    public String getContextTenant();

    public String getContextUser();

    /**
     * Passes a null parameter to the two-argument accept.
     */
    public default <P, R> R accept(IOrderVisitor<P, R> visitor)
            throws IOException {
        return accept(visitor, null);
    }

    public <P, R> R accept(IOrderVisitor<P, R> visitor, P parameter)
            throws IOException;
}
