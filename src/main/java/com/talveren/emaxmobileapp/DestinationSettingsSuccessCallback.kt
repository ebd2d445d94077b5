package com.talveren.emaxmobileapp

internal object DestinationSettingsSuccessCallback : Function0<Unit> {

   /**
    * Shared singleton that does nothing when invoked and returns Unit.
    */
   override fun invoke() {}
}
