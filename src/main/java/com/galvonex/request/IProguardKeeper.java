package com.galvonex.request;

/**
 * Marks a class whose fields Gson reads and writes by name, so a shrinker must keep them.
 */
public interface IProguardKeeper {
}
