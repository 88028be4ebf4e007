/*
 * Module holding SdkModuleDefinition's definitions; singles are built lazily, on first request.
 */
package app.di

import org.koin.core.module.Module
import org.koin.dsl.module

val SdkModule: Module = module(createdAtStart = false, moduleDeclaration = SdkModuleDefinition)
