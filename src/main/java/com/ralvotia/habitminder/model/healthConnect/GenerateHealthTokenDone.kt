/*
 * A suspend function with an empty body; calling it has no effect.
 */
package com.ralvotia.habitminder.model.healthConnect

suspend fun generateHealthTokenDone (){

}
