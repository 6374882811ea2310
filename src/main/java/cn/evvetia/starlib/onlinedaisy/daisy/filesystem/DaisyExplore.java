/*
 * WebView whose accessibility hooks are cut off: it reports no node provider and no node info and
 * discards any delegate, so accessibility services get no view of its page content.
 */
package cn.evvetia.starlib.onlinedaisy.daisy.filesystem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.webkit.WebView;

/**
 * 
 * 屏蔽无障碍服务的WebView
 * 
 *
 */
public class DaisyExplore extends WebView {
  public DaisyExplore(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public AccessibilityNodeProvider getAccessibilityNodeProvider() {
    return null;
  }

  @Override
  public AccessibilityNodeInfo createAccessibilityNodeInfo() {
    return null;
  }

  /**
   * Dropping the delegate means no accessibility behaviour can be reattached to this view later.
   */
  @Override
  public void setAccessibilityDelegate(View.AccessibilityDelegate delegate) {
  }
}
