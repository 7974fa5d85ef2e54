package com.zalranix.gohelper

interface ql<T, R>
