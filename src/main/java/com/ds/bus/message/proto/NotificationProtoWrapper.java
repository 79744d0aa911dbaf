/*
 * Reads a protobuf Notification through INotification, turning protobuf defaults into nulls: empty
 * strings become null via getNullIfEmpty, an unset timestamp gives a null Instant, and the
 * protobuf kind is mapped onto NotificationKind with unknown values reported as UNRECOGNIZED. Task
 * and context fields are read from nested messages. accept dispatches this notification to the
 * visitor without a notifier.
 */
package com.ds.bus.message.proto;

import com.ds.bus.message.BusMessageProtos;
import com.ds.bus.message.data.INotification;
import com.ds.bus.message.data.IOrderVisitor;
import com.ds.bus.message.data.NotificationKind;
import com.google.protobuf.Timestamp;

import java.io.IOException;
import java.time.Instant;
import java.util.Objects;

import javax.annotation.Nonnull;

public class NotificationProtoWrapper implements INotification {
    @Nonnull
    private final BusMessageProtos.Notification protoNotification;

    public NotificationProtoWrapper(BusMessageProtos.Notification protoNotification) {
        this.protoNotification = Objects.requireNonNull(protoNotification, "protoNotification");
    }

    @Override
    public <P, R> R accept(IOrderVisitor<P, R> v, P p) throws IOException {
        // Passes null as the notifier, so a visitor reached this way must handle a missing
        // notifier.
        return v.visit(this, null, p);
    }

    @Override
    public String getMessage() {
        return getNullIfEmpty(protoNotification.getMessage());
    }

    @Override
    public NotificationKind getKind() {
        final BusMessageProtos.Kind protoKind = protoNotification.getKind();
        if (protoKind == null)
            return NotificationKind.UNRECOGNIZED;

        // ERROR, SUCCESS and WARNING map one to one; the protobuf UNRECOGNIZED value, which stands
        // for a number outside the known enum, and any constant not listed fall to
        // NotificationKind.UNRECOGNIZED.
        switch (protoKind) {
            case ERROR:
                return NotificationKind.ERROR;
            case SUCCESS:
                return NotificationKind.SUCCESS;
            case WARNING:
                return NotificationKind.WARNING;
            case UNRECOGNIZED:
            default:
                return NotificationKind.UNRECOGNIZED;
        }
    }

    @Override
    public String getType() {
        return getNullIfEmpty(protoNotification.getType());
    }

    @Override
    public Instant getCreationInstant() {
        // An unset message field returns the default instance, not null, so an unset timestamp is
        // tested with hasTimestamp.
        if (!protoNotification.hasTimestamp())
            return null;
        final Timestamp protoTimestamp = protoNotification.getTimestamp();

        // Seconds and nanos combine into one instant; for example, seconds 10 and nanos 500000000
        // give 10.5 seconds after the epoch.
        return Instant.ofEpochSecond(protoTimestamp.getSeconds(), protoTimestamp.getNanos());
    }

    @Override
    public String getTaskActivity() {
        final BusMessageProtos.Task protoTask = protoNotification.getTask();
        if (protoTask == null)
            return null;

        return getNullIfEmpty(protoTask.getActivity());
    }

    @Override
    public String getTaskProcessor() {
        final BusMessageProtos.Task protoTask = protoNotification.getTask();
        if (protoTask == null)
            return null;

        return getNullIfEmpty(protoTask.getProcessor());
    }

    @Override
    public String getContextTenant() {
        final BusMessageProtos.Context protoContext = protoNotification.getContext();
        if (protoContext == null)
            return null;

        return getNullIfEmpty(protoContext.getTenant());
    }

    @Override
    public String getContextUser() {
        final BusMessageProtos.Context protoContext = protoNotification.getContext();
        if (protoContext == null)
            return null;

        return getNullIfEmpty(protoContext.getUser());
    }

    /**
     * Proto3 strings read as empty when unset, so mapping an empty string to null lets callers
     * tell missing text from real text, while "abc" stays "abc".
     */
    private static final String getNullIfEmpty(String str) {
        return (str != null && str.length() > 0) ? str : null;
    }


}
