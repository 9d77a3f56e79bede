package com.dy.imsa.bean;

/**
 * The user JSON that the SSO login broadcasts, read on the IM side; same fields as the SSO bean.
 */
public class SsoDataUsr extends com.dy.sso.bean.SsoDataUsr {
}
