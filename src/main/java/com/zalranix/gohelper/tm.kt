package com.zalranix.gohelper

interface tm<R>
