package com.zalranix.gohelper

interface KotlinClass<T>
