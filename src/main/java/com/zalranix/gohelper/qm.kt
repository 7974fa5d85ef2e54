package com.zalranix.gohelper

interface qm<R>
