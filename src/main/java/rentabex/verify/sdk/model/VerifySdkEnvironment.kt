/*
 * Gives the three environment values a VerifySdkEnvironment can hold.
 */
package rentabex.verify.sdk.model

enum class VerifySdkEnvironment {
    Production, QA, Staging
}
