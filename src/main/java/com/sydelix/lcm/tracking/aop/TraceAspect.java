/*
 * After each matched SDK method runs, sends one tracking event: the advice bumps a per-event
 * counter through TraceManager.getBaseInfo, pairs that header with an Action of type login or pay,
 * and passes both to TraceApi.trace. The pointcuts cover the login flow (TraceManager.init, ad
 * provider init, two login dialogs, the onLoginComplete call) and the pay flow (balance check,
 * balance fetch, order creation, pay success). mPayStarted links pay start to pay init so init is
 * reported once per start. Advice runs after TraceManager.init, so appContext is already set when
 * the first event fires.
 */
package com.sydelix.lcm.tracking.aop;

import com.sydelix.lcm.tracking.TraceManager;
import com.sydelix.lcm.tracking.core.api.TraceApi;
import com.sydelix.lcm.tracking.core.model.Action;
import com.sydelix.lcm.tracking.core.model.BaseInfo;
import com.sydelix.lcm.tracking.core.model.Data;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class TraceAspect {

  /**
   * Set by the pay start advice and cleared by the pay init advice; volatile so the flag is seen
   * across threads.
   */
  private static volatile boolean mPayStarted;

  /**
   * Matches TraceManager.init itself, so the login start event is sent only after init has set
   * appContext and cached base info.
   */
  @Pointcut("execution(* com.sydelix.lcm.tracking.TraceManager.init(..))")
  public void methodLoginStart(){}

  // login
  @Pointcut("execution(* com.sydelix.lcm.sdk.LCMSDK.initAdProvider(..))")
  public void methodLoginInit(){}

  @Pointcut("execution(* com.sydelix.lcm.store.dena.cn.auth.ui.LoginMethodPickerDialog.refreshView(..))")
  public void methodLoginShowCn(){}

  @Pointcut("execution(* com.sydelix.lcm.store.dena.auth.dena.ui.LoginMethodPickerDialog.showDialog(..))")
  public void methodLoginShowTw(){}

  /**
   * A call pointcut weaves the advice at the call sites of onLoginComplete rather than into its
   * body.
   */
  @Pointcut("call(* com.sydelix.lcm.sdk.LCMSDK$EventHandler.onLoginComplete(..))")
  public void methodLoginSuccess(){}

  // pay
  @Pointcut("execution(* com.sydelix.lcm.sdk.bank.Wallet.isShowBalance(..))")
  public void methodPayStart(){}

  @Pointcut("execution(* com.sydelix.lcm.sdk.bank.Wallet.getCurrentBalance(..))")
  public void methodPayInit(){}

  @Pointcut("execution(* com.sydelix.lcm.sdk.bank.LCMBankTask$OnCreateOrder.onComplete(..))")
  public void methodPayShow(){}

  @Pointcut("execution(* com.sydelix.lcm.sdk.bank.VCBundle.paySuccess(..))")
  public void methodPaySuccess(){}


  @After("methodLoginStart()")
  public void weaveLoginStart(JoinPoint joinPoint) throws Throwable{
    BaseInfo baseInfo = TraceManager.getBaseInfo("login_start_number");
    Action action = new Action();
    action.setType("login");
    action.setName("loginStart");
    action.setContext("登录开始");

    Data data = new Data();
    data.setBaseInfo(baseInfo);
    data.setAction(action);

    TraceApi.trace(TraceManager.appContext, data);
  }

  @After("methodLoginInit()")
  public void weaveLoginInit(JoinPoint joinPoint) throws Throwable{
    BaseInfo baseInfo = TraceManager.getBaseInfo("login_init_number");
    Action action = new Action();
    action.setType("login");
    action.setName("loginInit");
    action.setContext("登录初始化");

    Data data = new Data();
    data.setBaseInfo(baseInfo);
    data.setAction(action);

    TraceApi.trace(TraceManager.appContext, data);
  }

  /**
   * Both dialog variants share the login_show_number counter.
   */
  @After("methodLoginShowCn() || methodLoginShowTw()")
  public void weaveLoginShow(JoinPoint joinPoint) throws Throwable{
    BaseInfo baseInfo = TraceManager.getBaseInfo("login_show_number");
    Action action = new Action();
    action.setType("login");
    action.setName("loginShow");
    action.setContext("登录显示");

    Data data = new Data();
    data.setBaseInfo(baseInfo);
    data.setAction(action);

    TraceApi.trace(TraceManager.appContext, data);
  }

  @After("methodLoginSuccess()")
  public void weaveLoginSuccess(JoinPoint joinPoint) throws Throwable{
    BaseInfo baseInfo = TraceManager.getBaseInfo("login_success_number");
    Action action = new Action();
    action.setType("login");
    action.setName("loginSuccess");
    action.setContext("登录成功");

    Data data = new Data();
    data.setBaseInfo(baseInfo);
    data.setAction(action);

    TraceApi.trace(TraceManager.appContext, data);
  }

  @After("methodPayStart()")
  public void weavePayStart(JoinPoint joinPoint) throws Throwable{
    // Set before sending so that the next getCurrentBalance is reported once.
    mPayStarted = true;
    BaseInfo baseInfo = TraceManager.getBaseInfo("pay_start_number");
    Action action = new Action();
    action.setType("pay");
    action.setName("payStart");
    action.setContext("支付开始");

    Data data = new Data();
    data.setBaseInfo(baseInfo);
    data.setAction(action);

    TraceApi.trace(TraceManager.appContext, data);
  }

  @After("methodPayInit()")
  public void weavePayInit(JoinPoint joinPoint) throws Throwable{
    // only traced once after a pay start
    if (mPayStarted) {
      // Cleared first, so isShowBalance followed by two getCurrentBalance calls reports only the
      // first.
      mPayStarted = false;
      BaseInfo baseInfo = TraceManager.getBaseInfo("pay_init_number");
      Action action = new Action();
      action.setType("pay");
      action.setName("payInit");
      action.setContext("支付初始化");

      Data data = new Data();
      data.setBaseInfo(baseInfo);
      data.setAction(action);

      TraceApi.trace(TraceManager.appContext, data);
    }
  }

  @After("methodPayShow()")
  public void weavePayShow(JoinPoint joinPoint) throws Throwable{
    // Fires after the order creation callback completes, counted under pay_show_number.
    BaseInfo baseInfo = TraceManager.getBaseInfo("pay_show_number");
    Action action = new Action();
    action.setType("pay");
    action.setName("payShow");
    action.setContext("支付显示");

    Data data = new Data();
    data.setBaseInfo(baseInfo);
    data.setAction(action);

    TraceApi.trace(TraceManager.appContext, data);
  }

  @After("methodPaySuccess()")
  public void weavePaySuccess(JoinPoint joinPoint) throws Throwable{
    // Counted under its own key, separate from the pay start and pay show counts.
    BaseInfo baseInfo = TraceManager.getBaseInfo("pay_success_number");
    Action action = new Action();
    action.setType("pay");
    action.setName("paySuccess");
    action.setContext("支付成功");

    Data data = new Data();
    data.setBaseInfo(baseInfo);
    data.setAction(action);

    TraceApi.trace(TraceManager.appContext, data);
  }

}
