package com.zalranix.gohelper

interface DeclarationContainer
