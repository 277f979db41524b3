package com.dravivik.util.beans;

import java.beans.beancontext.BeanContext;

/**
 * A bean context in which the types of its beans are looked up; new objects of a selection's
 * types are added to it.
 */
public interface TypeContext extends BeanContext {
}
