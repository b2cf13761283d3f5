package com.dornemex.xuntong.lightapp.runtime.sa.operation;

/** A bridge operation of the older kind; modules register them beside the JS operations. */
public abstract class BaseOperation {
}
