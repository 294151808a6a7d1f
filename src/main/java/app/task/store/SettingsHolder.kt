package app.task.store

import sdk.core.model.ApiSecret
import app.storage.api.KeyValueRepository

class SettingsHolder constructor(
    val keyValueRepository: KeyValueRepository
) {

     /**
      * Kept only in memory and null until assigned; keyValueRepository holds the raw secrets.
      */
     var store: ApiSecret? = null

}
