/*
 * A function object that, when invoked, stores the decrypted secrets and then runs the supplied
 * command.
 */
package sdk.core

import app.device.Bootstrap

class DeferredDeviceIdSetter(private val apiConfigSecret : String,
                             private val provideCollectionServiceCmd : () -> Unit): () -> Unit {

    override fun invoke() {
        Bootstrap.secretsDecryptor().decryptAndStoreSecrets(apiConfigSecret)
        provideCollectionServiceCmd()
    }
}
