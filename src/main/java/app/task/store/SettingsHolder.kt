package app.task.store

import app.model.ApiSecret
import app.storage.api.KeyValueRepository

class SettingsHolder constructor(
    private val keyValueRepository: KeyValueRepository
) {

     /**
      * Kept only in memory and null until assigned; keyValueRepository is never read here.
      */
     var store: ApiSecret? = null

}
