package com.pritelor.mvi.presenter

/**
 * What a screen shows at one moment.
 */
interface MviState
