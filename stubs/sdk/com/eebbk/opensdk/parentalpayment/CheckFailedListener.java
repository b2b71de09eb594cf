// Stand-in for BBK's parental-payment check callback (a billing service, not rebuilt).
package com.eebbk.opensdk.parentalpayment;

public interface CheckFailedListener {
    void a(int reasonCode);
}
