/*
 * Serializable callback base whose string form is produced by the lambda reflection factory.
 */
package com.zalranix.gohelper

import java.io.Serializable

abstract class RenderableLambda<R>(arity: Int) : ValueCallback<R>, Serializable {
    public override fun toString() = LambdaReflection.factory.renderLambdaToString(this)
}
