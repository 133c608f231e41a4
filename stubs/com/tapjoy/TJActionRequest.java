package com.tapjoy;

/** Stand-in for a purchase or reward request from Tapjoy content; the stand-in's content makes none. */
public interface TJActionRequest {
}
