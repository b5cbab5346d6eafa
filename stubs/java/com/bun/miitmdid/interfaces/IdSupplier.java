// Stand-in for the device advertising-id (OAID) service's id holder.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    String getOAID();
}
