package com.umeng.socialize.bean;

/** Stand-in for the Umeng share SDK (old API): the share's server record; the stand-in has none. */
public class SocializeEntity {
}
