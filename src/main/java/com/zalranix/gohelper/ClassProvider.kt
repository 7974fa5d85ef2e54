package com.zalranix.gohelper

interface ClassProvider {
    val javaClass: Class<*>
}
