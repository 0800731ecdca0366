SECTIONS
{
    .mydrv : { *(.mydrv*) }
}
