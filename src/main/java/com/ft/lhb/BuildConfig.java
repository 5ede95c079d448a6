package com.ft.lhb;

public final class BuildConfig {
}
