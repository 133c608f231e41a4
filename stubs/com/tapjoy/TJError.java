package com.tapjoy;

/** Stand-in for a Tapjoy request error; the stand-in's requests never fail. */
public class TJError {
}
