// Stand-in for the maker's analytics runtime: per-thread holder of the current service invoke event.
package com.zallador.pg.pgmen;

import com.zallador.pg.pgmen.axis2.ServiceInvokeEvent;

public final class ServiceInvokeEventHolder {

    private static final ThreadLocal<ServiceInvokeEvent> CURRENT = new ThreadLocal<>();

    private ServiceInvokeEventHolder() {
    }

    /** @return the event set on this thread, or null */
    public static ServiceInvokeEvent getCurrentServiceInvokeEvent() {
        return CURRENT.get();
    }

    /** Sets the event of this thread; null clears it. */
    public static void setCurrentServiceInvokeEvent(ServiceInvokeEvent event) {
        if (event == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(event);
        }
    }
}
