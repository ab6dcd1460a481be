// Stand-in for the UC game SDK (sign-in and billing service): the base of an event receiver, whose
// methods annotated @Subscribe get the SDK's events.
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
