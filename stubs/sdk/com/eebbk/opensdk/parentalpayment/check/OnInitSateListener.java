// Stand-in for BBK's parental-payment init callback (a billing service, not rebuilt): a() on success, a(int) with an error code.
package com.eebbk.opensdk.parentalpayment.check;

public interface OnInitSateListener {
    void a();

    void a(int errorCode);
}
