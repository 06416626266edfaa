/*
 * A plain plugin class registered under the "SuiteSso" name. The sign-in services are not rebuilt
 * here, and no file calls any of its methods.
 */
package com.minerio.app;

import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "SuiteSso")
public class SuiteSsoPlugin extends Plugin {}
