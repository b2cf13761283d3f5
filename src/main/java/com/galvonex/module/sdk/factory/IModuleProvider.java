/*
 * Returns a list of Module objects from manifestOf.
 */
package com.galvonex.module.sdk.factory;

import com.galvonex.module.sdk.Module;

import java.util.List;

public interface IModuleProvider {
    List<Module> manifestOf();
}
