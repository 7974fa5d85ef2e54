package com.zalranix.gohelper

interface rm<T>
