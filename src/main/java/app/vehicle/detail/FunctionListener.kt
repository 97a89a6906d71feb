/*
 * Stores a no-argument function in an object that can be passed wherever c.b is expected.
 */
package app.vehicle.detail

import k.p.v.c

class FunctionListener(private val function: () -> Unit) : c.b
