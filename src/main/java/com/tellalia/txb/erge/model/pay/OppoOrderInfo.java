package com.tellalia.txb.erge.model.pay;

import java.io.Serializable;

/** The server's OPPO order; this build has no OPPO payment. */
public class OppoOrderInfo implements Serializable {
}
