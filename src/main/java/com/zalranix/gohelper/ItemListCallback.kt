/*
 * Declares no members; SingleChoiceAdapter implements it with item and callback types.
 */
package com.zalranix.gohelper

interface ItemListCallback<IT, SL>
