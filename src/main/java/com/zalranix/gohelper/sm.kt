package com.zalranix.gohelper

interface sm
