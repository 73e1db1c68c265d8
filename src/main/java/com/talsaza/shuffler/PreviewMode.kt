package com.talsaza.shuffler

private enum class PreviewMode {
    Lock,
    Home
}
