/*
 * Builds a Module for the name it is given.
 */
package com.galvonex.module.sdk.factory;

import com.galvonex.module.sdk.Module;

public interface ModuleFactory {
    Module create(String name);
}
