/*
 * Holds one delegate of type ad and passes each instance call's arguments straight to it,
 * returning its result unchanged with no checks or state of its own. The two static a factories
 * skip the constructor here: they call the static ad.a overload with the same arguments and return
 * what a() gives on that result. Method letters do not line up with the delegate's; for example
 * the no-argument b, d and f getters call g, f and b, so any rename needs the pairing rechecked.
 */
package com.google.android.gms.measurement.a;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import b.a.b.a.e.e.ad;

import java.util.List;
import java.util.Map;

/**
 * Thin wrapper that forwards every call to {@link ad}.
 */
public class a_2 {

  private final ad delegate;

  public a_2(ad delegate) {
    this.delegate = delegate;
  }

  public static a_2 a(Context context) {
    return ad.a(context).a();
  }

  public static a_2 a(
      Context context,
      String azAppInstanceId,
      String azFirebaseInstanceId,
      String versionName,
      Bundle bundle) {
    return ad.a(context, azAppInstanceId, azFirebaseInstanceId, versionName, bundle).a();
  }

  public void a(String analyticsCollectionDeactivated) {
    delegate.a(analyticsCollectionDeactivated);
  }

  public long a() {
    return delegate.d();
  }

  public void b(String analyticsCollectionDeactivated) {
    delegate.b(analyticsCollectionDeactivated);
  }

  public void c(Bundle conditionalUserProperty) {
    delegate.a(conditionalUserProperty);
  }

  public Bundle b(Bundle conditionalUserProperty) {
    // Uses the same delegate method as a(Bundle) below but passes true rather than false and
    // returns the delegate's Bundle.
    return delegate.a(conditionalUserProperty, true);
  }

  public void a(Bundle staticParameters) {
    delegate.a(staticParameters, false);
  }

  public int c(String string) {
    return delegate.c(string);
  }

  public void a(String dynamicLink, String packageName, Object value) {
    delegate.a(dynamicLink, packageName, value);
  }

  public void a(String eventName, String parameter, Bundle bundle) {
    // This a calls delegate.b, while b below calls delegate.a with the same arguments.
    delegate.b(eventName, parameter, bundle);
  }

  public void b(String eventName, String parameter, Bundle bundle) {
    delegate.a(eventName, parameter, bundle);
  }

  public List<Bundle> a(String packageName, String name) {
    return delegate.a(packageName, name);
  }

  public Map<String, Object> a(String packageName, String name, boolean includeParams) {
    return delegate.a(packageName, name, includeParams);
  }

  public String b() {
    return delegate.g();
  }

  public String c() {
    return delegate.c();
  }

  public String d() {
    return delegate.f();
  }

  public String e() {
    return delegate.e();
  }

  public String f() {
    return delegate.b();
  }

  public void a(Activity activity,
      String screenName,
      String screenClass) {
    delegate.a(activity, screenName, screenClass);
  }
}
